/*
 * Builds the profile/settings screen: onCreateView inflates the layout and stores each row, icon
 * and container in a field, and onActivityCreated then reads AppSettings to fill texts, show or
 * hide rows and attach click handlers. Most handlers start another activity, and some open a
 * Dialog instead (support text, logout confirmation, language list, city list). The city dialog is
 * built by showCityDialog from the cities JSON kept in AppSettings, and both the city row and the
 * my-ads button reach it. The fields are written in onCreateView and read only in
 * onActivityCreated, so those two callbacks must run in that order.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;
import app.adapters.LanguageAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.sytelor.app.charsoogh.activity.ActivityBlog;
import com.sytelor.app.charsoogh.activity.ActivityFavorite;
import com.sytelor.app.charsoogh.activity.ActivityRulesAbout;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.PaymentHistoryActivity;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.activity.ProfileActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingsFragment extends Fragment {

    /**
     * Views are looked up once in onCreateView and used later when handlers are attached; each
     * field holds the view from the inflated setting_profile layout.
     */
    View myAdsButton;
    TextView welcomeText, changeCityText, blogText, cityNameText;
    /**
     * Rows that open a screen or a dialog; loginView and logoutView are shown or hidden in pairs
     * depending on login state.
     */
    View supportView, rulesView, aboutUsView, cityView,
            loginView, logoutView, profileView, blogView, paymentHistoryView,favoriteView;
    /**
     * Social link icons, each hidden when its URL setting is empty, plus advIcon, which shows the
     * advertise box image.
     */
    ImageView telegramIcon, whatsIcon, instaIcon, facebookIcon, twitterIcon,aparatIcon,advIcon;
    /**
     * globeLayout opens the language picker, advertiseBox wraps advIcon, and membershipPlansLayout
     * links to the plans screen.
     */
    LinearLayout globeLayout,advertiseBox,membershipPlansLayout ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater
                .inflate(R.layout.setting_profile, container, false);

        myAdsButton = rootView.findViewById(R.id.myAds);
        welcomeText = rootView.findViewById(R.id.text_welcome);
        supportView = rootView.findViewById(R.id.support_ll);
        rulesView = rootView.findViewById(R.id.rules_ll);
        favoriteView = rootView.findViewById(R.id.favorite_ll);
        aboutUsView = rootView.findViewById(R.id.about_us_ll);
        cityView = rootView.findViewById(R.id.city_ll);
        cityNameText = rootView.findViewById(R.id.city_name);
        logoutView = rootView.findViewById(R.id.logout_ll);
        loginView = rootView.findViewById(R.id.loginLL);
        blogView = rootView.findViewById(R.id.blog_ll);
        blogText = rootView.findViewById(R.id.blog_text);
        profileView = rootView.findViewById(R.id.profile_ll);
        changeCityText = rootView.findViewById(R.id.change_city_btn_tv);
        paymentHistoryView = rootView.findViewById(R.id.payment_history_ll);
        telegramIcon = rootView.findViewById(R.id.telegram_iv);
        whatsIcon = rootView.findViewById(R.id.whats_iv);
        instaIcon = rootView.findViewById(R.id.insta_iv);
        facebookIcon = rootView.findViewById(R.id.facebook_iv);
        twitterIcon = rootView.findViewById(R.id.twitter_iv);
        aparatIcon = rootView.findViewById(R.id.aparat_iv);
        globeLayout = rootView.findViewById(R.id.globeLL);
        membershipPlansLayout = rootView.findViewById(R.id.membership_plans_ll);
        advertiseBox = rootView.findViewById(R.id.advertiseBoxLL);
        advIcon = rootView.findViewById(R.id.advIv);

        return rootView;
    }


    /**
     * Runs after onCreateView, so every field above is already set; all state shown on screen is
     * read once here from AppSettings, so changes made elsewhere appear only when the fragment is
     * recreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Three outcomes: logged out opens LoginActivity, logged in with no city ("-1") forces a
        // city choice, otherwise MyAdsActivity opens.
        myAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                AppSettings appSettings = AppSettings.getInstance(getActivity());
                if (appSettings.isLoggedIn()) {
                    // A city id of "-1" is treated as "no city chosen"; the user is told to pick
                    // one, and MyAdsActivity is not started on this click.
                    if (appSettings.getCityId().equalsIgnoreCase("-1")) {
                        Toast.makeText(getActivity(), getString(R.string.please_select_city_first), Toast.LENGTH_SHORT).show();
                        String citiesJson;
                        try {
                            citiesJson = appSettings.getCitiesJson();
                            JSONArray citiesArray = new JSONArray(citiesJson);
                            // all=false leaves out the "-1" all-of row, so the user must choose a
                            // real city here; any parse error just abandons the click silently.
                            showCityDialog(citiesArray, false);
                            // Returns early because intent is still unassigned on this path and
                            // startActivity below must not run.
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        intent = new Intent(getActivity(), MyAdsActivity.class);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                startActivity(intent);
            }
        });

        // change welcome text:
        String text;
        // A separate AppSettings built with the constructor (not getInstance); it is final because
        // the anonymous listeners below capture it.
        final AppSettings settings = new AppSettings(getActivity());
        if (settings.isLoggedIn()) {
            // Logged-in text is assembled as greeting + phone number + success message, joined by
            // single spaces.
            text = getString(R.string.dear_user_with_number) + " " + settings.getPhoneNumber() + " " + getString(R.string.logged_in_app_successfully);
        } else {
            text = getString(R.string.still_doesnt_register);
        }
        welcomeText.setText(text);

        supportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is built fresh on every click and styled from the stored primary
                // color.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_support);

                ImageView imageView = dialog.findViewById(R.id.support_iv);
                // getPrimaryColor must give hex digits without a leading '#', e.g. "FF5722"
                // becomes "#FF5722"; Color.parseColor throws on anything else. MULTIPLY tints the
                // icon with that color.
                imageView.setColorFilter(Color.parseColor("#" + settings.getPrimaryColor()), PorterDuff.Mode.MULTIPLY);
                TextView text = dialog.findViewById(R.id.desc_tv);
                CardView card = dialog.findViewById(R.id.yes);
                card.setCardBackgroundColor(Color.parseColor("#" + settings.getPrimaryColor()));

                text.setText(settings.getSupportText());
                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });
                // A transparent window background lets the layout's own card shape show instead of
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });

        blogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(), ActivityBlog.class));

            }
        });
        rulesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rules and about-us share ActivityRulesAbout and differ only in the "title" and
                // "pageId" extras passed here.
                Intent intent = new Intent(getActivity(), ActivityRulesAbout.class);
                intent.putExtra("title", getString(R.string.rules_and_regulation));
                intent.putExtra("pageId", settings.getRulesPageId());
                startActivity(intent);

            }
        });

        aboutUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ActivityRulesAbout.class);
                intent.putExtra("title", getString(R.string.about_us));
                intent.putExtra("pageId", settings.getAboutPageId());
                startActivity(intent);


            }
        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));

            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // all=true puts an extra first row with id "-1" for the whole region; a cities
                // string that is not valid JSON leaves the click doing nothing.
                String citiesJson = settings.getCitiesJson();
                try {
                    JSONArray citiesArray = new JSONArray(citiesJson);
                    showCityDialog(citiesArray, true);
                } catch (Exception e) {
                }

            }
        });
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityFavorite.class));
            }
        });

        membershipPlansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(), PlansActivity.class));
            }
        });
        // The city name is drawn in the primary color, with the same hex-without-'#' rule as the
        // dialogs.
        cityNameText.setText(settings.getCityName());
        cityNameText.setTextColor(Color.parseColor("#" + settings.getPrimaryColor()));
        // Logged in: plans appear only when the plans status is "on" (any case), and logout,
        // profile and payment history are shown. Logged out: only login, plans and profile are set
        // here; logout and payment history keep whatever visibility the layout gives them.
        if (settings.isLoggedIn()) {
            if (settings.getPlansStatus().equalsIgnoreCase("on")) {
                membershipPlansLayout.setVisibility(View.VISIBLE);
            } else {
                membershipPlansLayout.setVisibility(View.GONE);
            }
            logoutView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            profileView.setVisibility(View.VISIBLE);
            paymentHistoryView.setVisibility(View.VISIBLE);
        } else {
            membershipPlansLayout.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            profileView.setVisibility(View.GONE);

        }

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });

        // Label plus " : ", e.g. "City : ", shown before the city name.
        changeCityText.setText(settings.getCityLabel() + " : ");

        paymentHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PaymentHistoryActivity.class));
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirmation dialog; only the yes button changes state.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialg_log_out);

                TextView yesText = dialog.findViewById(R.id.yes);
                yesText.setTextColor(Color.parseColor("#" + settings.getPrimaryColor()));
                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clears the session first, then restarts from SplashActivity and finishes
                        // the host activity so the user cannot go back to the logged-in screens.
                        settings.logout();

                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        // Dismissed before finish() so the dialog is not left attached to a
                        // finishing activity.
                        dialog.dismiss();
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                });
                dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });

        // Blog row appears only when the blog status is "on" (any case), and then takes its title
        // from settings.
        if (settings.getBlogStatus().equalsIgnoreCase("on")) {

            blogView.setVisibility(View.VISIBLE);
            blogText.setText(settings.getBlogTitle());
        } else {
            blogView.setVisibility(View.GONE);
        }

        String enableTranslate = settings.getLanguageEnabled();
        // Any value other than "true" (any case) hides the globe and attaches no listener.
        if (!enableTranslate.equalsIgnoreCase("true")) {
            globeLayout.setVisibility(View.GONE);
        } else {
            globeLayout.setVisibility(View.VISIBLE);
            globeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Starts as an empty object so that, if getLanguages throws, the fallback
                    // below can add a single "fa" entry; if getLanguages succeeds, its result
                    // replaces this object.
                    JSONObject languages = new JSONObject();
                    try {
                        languages = settings.getLanguages();
                    } catch (Exception e) {
                        try {

                            languages.put("fa", new JSONObject().put("native_name", "فارسی"));
                        } catch (Exception e2) {
                        }
                    }

                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_language);

                    RecyclerView langList = dialog.findViewById(R.id.recyclerLang);
                    List<String[]> languageRows = new ArrayList<String[]>();
                    // Every key of the languages object is a language code whose value must hold a
                    // "native_name" field.
                    Iterator<String> iter = languages.keys();

                    // each entry is {language code, native name}
                    do {
                        try {
                            String nextCode = iter.next();

                            languageRows.add(new String[]{nextCode, languages.getJSONObject(nextCode).get("native_name").toString()});
                        } catch (Exception e) {
                        }
                    } while (iter.hasNext());

                    langList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                    // The adapter receives the dialog, presumably so that picking a row can close
                    // it; "settings" is passed as given.
                    LanguageAdapter adapter = new LanguageAdapter(getActivity(), languageRows, dialog, "settings");
                    langList.setAdapter(adapter);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
        }

        // Each social icon follows the same rule: an empty URL hides the icon, otherwise a click
        // opens the URL through a chooser titled with R.string.select. Exceptions are swallowed,
        // so a malformed URL or no app to handle it does nothing.
        if (settings.getFacebookUrl().length() > 0) {
            facebookIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settings.getFacebookUrl()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            facebookIcon.setVisibility(View.GONE);
        }

        if (settings.getAparatUrl().length() > 0) {
            aparatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settings.getAparatUrl()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            aparatIcon.setVisibility(View.GONE);
        }

        if (settings.getWhatsappUrl().length() > 0) {
            whatsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settings.getWhatsappUrl()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            whatsIcon.setVisibility(View.GONE);
        }

        if (settings.getTwitterUrl().length() > 0) {
            twitterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settings.getTwitterUrl()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            twitterIcon.setVisibility(View.GONE);
        }

        if (settings.getTelegramUrl().length() > 0) {
            telegramIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settings.getTelegramUrl()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            telegramIcon.setVisibility(View.GONE);
        }

        if (settings.getInstagramUrl().length() > 0) {
            instaIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settings.getInstagramUrl()));
                        startActivity(Intent.createChooser(intent, getString(R.string.select)));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            instaIcon.setVisibility(View.GONE);
        }

        // Any failure here (missing settings, or a missing "img" or "link" key, which makes
        // JSONObject.get throw) hides the whole box.
        try {

            JSONObject advData = settings.getAdvertiseBox();
            final String boxImage = advData.get("img").toString();
            final String linkUrl = advData.get("link").toString();

            // An empty image URL hides the box; otherwise it is shown and the image loads into
            // advIcon.
            if (boxImage.length() > 0) {
                advertiseBox.setVisibility(View.VISIBLE);

                // The image is requested at full screen width and one third of that height, e.g.
                // 1080 px wide gives a 1080×360 override.
                final double displayWidth = getResources().getDisplayMetrics().widthPixels;
                final double displayHeight = displayWidth / 3f;

                RequestBuilder<Drawable> request = Glide.with(getActivity())
                        .load(boxImage);
                request.apply(new RequestOptions().override((int) displayWidth, (int) displayHeight));
                request.into(advIcon);

                // Only links longer than 7 characters get a click handler; shorter ones leave the
                // image unclickable. Unlike the social icons, there is no chooser and no try/catch
                // here.
                if (linkUrl.length() > 7) {
                    advIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkUrl));
                            startActivity(intent);
                        }
                    });

                }
            } else {
                advertiseBox.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            advertiseBox.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows of {id, name} from each city object, prepends a {"-1", all-of} row when all is
     * true, and shows them in a searchable dialog. Throws JSONException when an element is not an
     * object or lacks "id" or "name"; both callers catch it and then show no dialog.
     */
    private void showCityDialog(JSONArray citiesArray, boolean all) throws JSONException {

        List<String[]> cities = new ArrayList<String[]>();
        if (all) {
            // Index 0 keeps the all-of row at the top even though the list is empty at this point.
            cities.add(0, new String[]{"-1", getString(R.string.all_of)});
        }

        for (int i = 0; i < citiesArray.length(); i++) {
            JSONObject o = citiesArray.getJSONObject(i);
            cities.add(new String[]{o.get("id").toString(), o.get("name").toString()});
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_city);
        EditText city_edt = dialog.findViewById(R.id.editText_dialog);
        final RecyclerView recyclerCity = dialog.findViewById(R.id.recyclerCity);
        // Search box: each text change either resets the adapter (empty text) or passes the whole
        // current text to its filter.
        city_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Guards the cast because the watcher is attached before setAdapter runs below.
                if (recyclerCity.getAdapter() != null) {
                    CityAdapter cityAdapter = (CityAdapter) recyclerCity.getAdapter();
                    String searchWord = charSequence.toString();
                    // An empty query, e.g. after deleting the last character, restores the full
                    // list through reset() instead of filtering with "".
                    if (searchWord.length() == 0) {

                        cityAdapter.reset();
                    } else {

                        cityAdapter.filter(charSequence.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        recyclerCity.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The adapter gets the dialog as well as the rows, presumably so that selecting a city can
        // close the dialog; "setting" is passed as given.
        CityAdapter adapter = new CityAdapter(getActivity(), cities, dialog, "setting");
        recyclerCity.setAdapter(adapter);

        // Unlike the other dialogs, no transparent window background is set here, so the default
        // dialog frame shows.
        dialog.show();
    }


}

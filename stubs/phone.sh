#!/usr/bin/env bash
# Starts the app as on a phone: builds if needed, starts the site's server stand-in, runs SplashActivity under
# Robolectric and reads the user's commands on stdin (see README, "Run the app").
cd "$(dirname "$0")/.."
if [ ! -f target/classpath.txt ] || [ ! -f target/test-classes/phone/Phone.class ] \
   || [ -n "$(find src stubs pom.xml -newer target/test-classes/phone/Phone.class -type f -print -quit)" ]; then
  mvn -B -q test-compile || exit 1
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" phone.Phone

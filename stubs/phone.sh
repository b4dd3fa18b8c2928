#!/usr/bin/env bash
# Starts the app as on a phone: builds if needed, starts the site's server stand-in, runs SplashActivity under
# Robolectric and reads the user's commands on stdin (see README, "Run the app").
cd "$(dirname "$0")/.."
stamp=target/phone.built
if [ ! -f "$stamp" ] || [ ! -f target/classpath.txt ] \
   || [ -n "$(find src stubs pom.xml -newer "$stamp" -type f -print -quit)" ]; then
  mvn -B -q test-compile >&2 || exit 1
  touch "$stamp"
fi
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" phone.Phone

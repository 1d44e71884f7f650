#!/usr/bin/env bash
# Builds the app and starts it in its host (Robolectric) against the stand-in Pogo server:
# prints the texts on the screen it reaches and writes that screen to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update
	apt-get install -y aapt android-framework-res
fi

mvn -q -B -Dstyle.color=never test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v 'Robolectric\] WARN' | sed 's/\x1b\[[0-9;]*m//g'

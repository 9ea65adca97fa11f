#!/usr/bin/env bash
# Builds the app with Maven and Debian's aapt, then runs its tests under Robolectric
# ("bash build.sh test") or starts it there ("bash build.sh start").
# BUILD_DIR (an absolute path, default ./target) says where the build goes.
set -euo pipefail
cd "$(dirname "$0")"
out=${BUILD_DIR:-$PWD/target}
aar=$out/aar
mkdir -p $aar $out/generated-sources/r src/main/assets
fetch() { # group:artifact:version folder: unpacks an AAR's classes.jar and res/ into $aar/folder
  [ -f $aar/$2/classes.jar ] && return
  mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy -Dartifact=$1:aar -DoutputDirectory=$aar
  unzip -oq $aar/$(echo $1 | cut -d: -f2)-$(echo $1 | cut -d: -f3).aar classes.jar 'res/*' -d $aar/$2 || true
  [ -f $aar/$2/classes.jar ]
}
fetch com.actionbarsherlock:actionbarsherlock:4.4.0 actionbarsherlock
fetch androidx.test:monitor:1.8.0 monitor
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S $aar/actionbarsherlock/res \
  --auto-add-overlay --extra-packages com.actionbarsherlock -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_ 2> >(grep -v iCCP >&2)
case "${1:-test}" in
  test) mvn -B -DbuildDir=$out test "${@:2}" ;;
  start) mvn -B -DbuildDir=$out test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash build.sh [test [maven options]|start]" >&2; exit 2 ;;
esac

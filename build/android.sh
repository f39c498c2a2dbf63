#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes onto the class
# paths, their res for aapt), makes R and the resource package with Debian's aapt, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
T="${1:-$PWD/target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES_ARGS=()
unpack() { # aar, class folder
  local aar="$1" dir="$T/aar/$(echo "${aar#$T/}" | tr '/' '_')"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  fi
  # only the support library's resources: the app and the five packages named below read them
  case "$aar" in "$T/aars/com/android/support/"*) [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res");; esac
  return 0
}
for aar in $(find "$T/aars" -name '*.aar' | sort); do unpack "$aar" "$T/classes"; done
for aar in $(find "$T/test-aars" -name '*.aar' | sort); do
  [ -f "$T/aars/${aar#$T/test-aars/}" ] || unpack "$aar" "$T/test-classes"
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages android.support.compat:android.support.mediacompat:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.fentedex.battery
PROPS

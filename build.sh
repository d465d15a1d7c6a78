#!/usr/bin/env bash
# Run by Maven: unpacks the AARs in target/aar, makes R and the resource APK, points Robolectric at them.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/r"
RES=(-S src/main/res)
PKGS=
for aar in "$T"/aar/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    to=$T/classes; case $aar in */androidx.test.*) to=$T/test-classes;; esac
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$to"
    [ ! -d "$d/res" ] || RES+=(-S "$d/res")
    [ ! -s "$d/R.txt" ] || PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${RES[@]}" \
    --extra-packages "${PKGS#:}" -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" -F "$T/app.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belrivan.textreaderbyvoice\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/app.apk" > "$T/test-classes/com/android/tools/test_config.properties"

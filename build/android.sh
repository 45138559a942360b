#!/bin/bash
# The Android part of the Maven build, run in generate-sources with the build folder as argument:
# unpacks the AARs that Maven copied, puts their classes on the class path (test-scope AARs on the test class path),
# links the app's resources with theirs through Debian's aapt, which writes R for the app and for
# every library package, and tells Robolectric where the linked resources are.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=()
packages=()
for file in "$target"/aars/*/*.aar; do
    aar=${file%.aar}/
    scope=$(basename "$(dirname "$file")")
    dest=$target/classes
    [ "$scope" = test ] && dest=$target/test-classes
    if [ ! -e "${aar}.unpacked" ]; then
        unzip -qo "$file" -d "$aar"
        for jar in "${aar}classes.jar" "${aar}"libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
        done
        touch "${aar}.unpacked"
    fi
    [ "$scope" = test ] && continue
    [ -d "${aar}res" ] && res+=(-S "${aar}res")
    if [ -s "${aar}R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sdcard.file.app2sd.app.move.com.movefilesdcard
PROPS

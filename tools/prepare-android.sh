#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. rewrites the support-library AARs to androidx (tools/Jetify.java);
#  2. unpacks every AAR, puts its classes where the compilers and surefire see them
#     (<build>/classes; the test-only AARs in <build>/test-classes);
#  3. links src/main/res with the libraries' resources through Debian's aapt: R.java for the app,
#     for com.icctoro.xasq (BuildConfig.APPLICATION_ID) and for each library, same ids, and the
#     resource table <build>/resources.ap_;
#  4. writes Robolectric's test_config.properties, pointing it at that table.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
framework=/usr/share/android-framework-res/framework-res.apk

java -cp "$(ls "$out"/jetifier/*.jar | tr '\n' ':')" "$top/tools/Jetify.java" "$out/support-aars" "$out/aars"

unpack() {  # unpack <aar folder> <classes folder>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="$out/aar/$(basename "$aar" .aar)"
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$out/aars" "$out/classes"
unpack "$out/test-aars" "$out/test-classes"

res=(-S "$top/src/main/res")
packages=com.icctoro.xasq
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
gen="$out/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$gen" -F "$out/resources.ap_" --extra-packages "$packages"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.valsalio.didi
PROPS

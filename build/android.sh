#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources ($1 is target/). Maven puts no AAR on a class path:
# this copies each AAR's classes.jar contents into the class folders, then Debian's aapt makes R
# and the resource package that Robolectric reads through test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        work="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$work" && mkdir -p "$work"
        (cd "$work" && jar xf "$aar")
        if [ -f "$work/classes.jar" ]; then (cd "$2" && jar xf "$work/classes.jar"); fi
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# The support library's own R classes come from its AARs' resources.
extra=()
packages=android.support.compat:android.support.mediacompat:android.support.coordinatorlayout
for lib in support-compat support-media-compat coordinatorlayout; do
    extra+=(-S "$target/aar-unpacked/com.android.support.$lib/res")
done
gen="$target/generated-sources/r"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${extra[@]}" --extra-packages "$packages" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=net.zaltatro.suixingmao
PROPS

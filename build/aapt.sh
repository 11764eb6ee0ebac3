#!/usr/bin/env bash
# Build helper: links the app's resources with those of every AAR (unpacked by build/aar-classes) into
# app/target/resources.ap_, and generates one R class for the app package, for each project R package that
# the code imports and for each AAR's package, all with the same ids. Also writes the test_config.properties
# that Robolectric reads.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
TARGET="$ROOT/app/target"
AARS="$ROOT/build/aar-classes/target/aars"
# R packages of the project's code (the five packages with a kept R.java are not listed)
PROJECT_PACKAGES="com.caltarex.vertexsurf com.caltarex.ads com.caltarex.basetabsmanager com.caltarex.bookmarks com.caltarex.bottombarbase
 com.caltarex.bottombarlite com.caltarex.browser.addressbar com.caltarex.common com.caltarex.extensions
 com.caltarex.feedback com.caltarex.folderpicker com.caltarex.history com.caltarex.imageviewer com.caltarex.news
 com.caltarex.passcodeview com.caltarex.privacysetttings com.caltarex.resources com.caltarex.settings
 com.caltarex.speeddial com.caltarex.suggestions com.caltarex.vertexsurf com.caltarex.vpn com.pelnerio.vpn org.caltarex.extensions"

packages=$(echo $PROJECT_PACKAGES | tr ' ' ':')
res_args=()
for dir in "$AARS"/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
asset_args=()
[ -d "$ROOT/src/main/assets" ] && asset_args+=(-A "$ROOT/src/main/assets")

rm -rf "$TARGET/generated-sources/r"
mkdir -p "$TARGET/generated-sources/r" "$TARGET/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$ROOT/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$packages" \
    -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"

cat > "$TARGET/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.caltarex.browser.lite
PROPS

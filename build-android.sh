#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, and runs aapt over the app's and their resources.
# Library classes go to target/classes (test-only androidx ones to target/test-aar-classes) and,
# merged, to target/aar-classes.jar for kotlinc; R.java goes to target/generated-sources/r.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/aar-merged" "$t/test-aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-merged" "$t/test-aar-classes" "$t/classes" "$t/generated-sources/r" "$t/assets" \
  "$t/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  case "$name" in androidx.*) dest="$t/test-aar-classes" ;; *) dest="$t/aar-merged" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
  done
  [ "$dest" = "$t/test-aar-classes" ] && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
cp -r "$t/aar-merged/." "$t/classes/"
rm -f "$t/aar-classes.jar"
jar cf "$t/aar-classes.jar" -C "$t/aar-merged" .
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -A "$t/assets" -J "$t/generated-sources/r" --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS

#!/usr/bin/env bash
# Puts the support-library AARs on the class path and links the app's resources with Debian's aapt
# (R for com.with.recordercalling, every library package and com.solsalia.audioservice).
set -euo pipefail
base=$1; target=$2
aars=$target/aars; exploded=$target/aars-exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$exploded/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  tmp=$(mktemp -d); unzip -qo "$aar" classes.jar -d "$tmp"
  unzip -qo "$tmp/classes.jar" -d "$target/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
  rm -rf "$tmp"
done
res_args=(); packages=com.solsalia.audioservice
for dir in "$exploded"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages=$packages:$pkg
done
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$base/src/main/assets" "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.with.recordercalling
PROPS

#!/bin/bash
# Build step run by Maven (generate-sources): unpacks each AAR that Maven copied into its own folder,
# puts its classes.jar onto the class path of its scope, and has aapt make every R class and the
# resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
target=$base/target
aars=$target/aars
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/x/$name
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  case "$name" in
    androidx.test*) out=$target/test-libs ;;
    *) out=$target/classes ;;
  esac
  mkdir -p "$out"
  if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar"); rm -rf "$out/META-INF"; fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" --custom-package com.pelvorix.vbox.main \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelvorix.vbox.main
PROPS

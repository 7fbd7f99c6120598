#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class paths and links the app's
# resources with theirs through Debian's aapt. Run by the build (generate-sources) with the
# build directory as $1.
set -e
out="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
aar="$out/aar"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
resdirs=""
packages=""
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  dir="$aar/$name"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$f" -d "$dir"
  # androidx.test's monitor is a test dependency; the rest go beside the app's classes
  case "$name" in
    androidx.test.monitor) dest="$out/test-classes" ;;
    *) dest="$out/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs="$resdirs -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages${packages:+:}$pkg"
  fi
done
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $resdirs $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$packages"
# the compiler's exclude of the committed androidx/cardview/R.java also hides the generated one
javac -nowarn -source 8 -target 8 -d "$out/classes" "$out/generated-sources/r/androidx/cardview/R.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=tech.calnevia.sopu
PROPS

#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AndroidX AARs that copy-dependencies put in
# target/aars, puts their classes on the class path (target/classes), compiles src/main/res with
# the AARs' resources through Debian's aapt into target/aapt (R classes for the libraries, the
# resources apk) and points Robolectric at the result.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
lib=$target/aar
out=$target/aapt
rm -rf "$lib" "$out"
mkdir -p "$lib" "$out/gen" "$out/lstar/res/values" "$target/classes" "$target/test-classes/com/android/tools"

res=()
for aar in "$target"/aars/*.aar; do
  dir=$lib/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt 1 doesn't know <id name="…"/> in values files.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$dir/res")
  fi
done

# android:lStar (used by androidx.core) is newer than Debian's framework-res.apk: a stub "android"
# package holds just that attribute at its framework id.
cat > "$out/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$out/lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$out/lstar/AndroidManifest.xml" -S "$out/lstar/res" -I "$framework" \
  -F "$out/lstar.apk"

# The app's R.java is committed (ids pinned by res/values/public.xml), so aapt writes R only for
# the libraries' packages.
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -I "$out/lstar.apk" -J "$out/gen" -F "$out/resources.ap_" \
  --custom-package androidx.core \
  --extra-packages androidx.activity:androidx.compose.foundation:androidx.compose.material3:androidx.compose.ui:androidx.compose.ui.graphics:androidx.customview.poolingcontainer:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.startup \
  2> >(grep -v 'beyond type entryCount' >&2)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=de.selviza.zirkeltakt
PROPS

#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks each AAR's classes into target/classes and its
# resources into target/aar-res, then has aapt make R for the app and for every AAR package and
# package the resources (target/resources.ap_) that Robolectric loads.
# Arguments: AAR_DIR OUT_CLASSES R_SRC BASEDIR FRAMEWORK_RES APK_OUT
set -euo pipefail
aars=$1 classes=$2 rsrc=$3 base=$4 framework=$5 apk=$6
mkdir -p "$classes" "$rsrc"
cd "$base"
resdirs=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo -p "$aar" classes.jar > "$aar.jar"
  unzip -qo "$aar.jar" -d "$classes"
  # grep reads the whole listing (no -q): an early exit would fail the pipe under pipefail.
  if unzip -Z1 "$aar" | grep '^res/.*[^/]$' > /dev/null; then
    out="target/aar-res/$name"
    rm -rf "$out" && mkdir -p "$out"
    unzip -qo "$aar" 'res/*' -d "$out"
    # aapt (version 1) knows <item type="id"> but not the <id> tag that newer AARs use.
    # Debian's framework-res predates android:lStar (API 31): styleables drop that attribute.
    find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar" ?/>##g' {} +
    resdirs+=(-S "$out/res")
    packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$rsrc" -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$framework" -F "$apk"

#!/usr/bin/env bash
# Build step for Android resources, called by pom.xml in generate-sources:
# unzips each AAR's classes.jar into target/classes, keeps its res/ and manifest under target/aar/<name>/,
# mends what Debian's aapt (v1) rejects in them, then runs aapt to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r
pkgs=com.ef.webcore:com.galvolia.common:com.galvolia.photos:com.galvolia.preview:com.galvolia.http:com.galvolia.appupgradelib:com.lb.cameralib:com.telrenor.scanlib
res_args=()
for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d $t/classes || [ $? = 11 ]; fi
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' \
        -e 's#(<attr )format="[^"]*" (name="android:[^"]*")#\1\2#g' {} +
    fi
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
if [ -d src/main/assets ]; then res_args+=(-A src/main/assets); fi
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_

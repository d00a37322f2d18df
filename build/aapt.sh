#!/bin/bash
# 1) builds the repackaged kotlin-android-extensions plugin once (build/kae-unshade);
# 2) unpacks every $T/aar-files/*.aar into $T/aars/<name>/ and explodes its classes.jar
#    (and libs/*.jar) into target/classes, which is on javac's, kotlinc's and surefire's class path;
# 3) aapt: R.java for the app and every AAR package, plus a binary resource apk for Robolectric;
# 4) links the Kotlin source tree and writes com/android/tools/test_config.properties (Robolectric's resource config) to $T/test-classes.
set -euo pipefail
T=${T:-target}
[ -f build/kae-unshade/target/kotlin-android-extensions-unshaded.jar ] ||
  "${MVN:-mvn}" -q -B -f build/kae-unshade/pom.xml package
FW=/usr/share/android-framework-res/framework-res.apk
OUT=$T/classes
mkdir -p $T/aars "$OUT" $T/generated-sources/r $T/test-classes/com/android/tools
S=(); PKGS=()
unjar() { unzip -qq -o "$1" -d "$OUT" -x 'META-INF/*' || [ $? = 11 ]; }   # 11: a jar without META-INF
for aar in $T/aar-files/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aars/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
PKGS+=(com.bigkoo.pickerview); S+=(-S stubs/res)   # the picker stand-in's ids
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I "$FW" --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
# the app keeps its own hand-written com.cq.xlgj.Manifest
rm -f $T/generated-sources/r/com/cq/xlgj/Manifest.java
B=$(pwd)
# Kotlin finds Java classes by their package folders: it reads a tree of links that leaves out com.selsaza.xlgo
K=$T/kotlin-src; rm -rf "$K"; mkdir -p "$K/com/selsaza"
ln -s "$B/src/main/java/com/selsaza/core" "$K/com/selsaza/core"
ln -s "$B/src/main/java/com/cq" "$K/com/cq"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.cq.xlgj
P

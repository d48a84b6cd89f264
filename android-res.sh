#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the project base dir.
# 1. copy src/main/java into target/app-src, less the files named in left-out.txt
# 2. unpack every AAR that maven-dependency-plugin copied to target/aar-files (all scopes) and put
#    their classes (classes.jar + libs/*.jar) into target/classes, on the compile and test class paths
#    (unzipped once into target/aar-classes, linked into a fresh target/classes on every build)
# 3. run aapt once: R.java for the app (both of its packages) + every library package, and the
#    resources apk that Robolectric reads
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$1

rm -rf $T/app-src; mkdir -p $T/app-src
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) > $T/all-src.txt
{ grep -v '^#' left-out.txt || true; } | sed '/^$/d' | sort > $T/left-out.sorted
comm -23 $T/all-src.txt $T/left-out.sorted | (cd src/main/java && xargs -r cp --parents -t ../../../$T/app-src)

unpack() {  # $1 = dir with *.aar, $2 = unpack root, $3 = classes dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    if [ -d "$d" ] && [ "$d" -nt "$f" ]; then continue; fi
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$3" || [ $? -eq 1 ]; fi  # 1: a warning, such as an empty jar
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF" "$3/module-info.class"
}
unpack $T/aar-files $T/aar $T/aar-classes
# a fresh class output each build (AAR classes hard-linked in), so no class of an earlier build, such as one of a
# file now left out, stands beside the sources
rm -rf $T/classes $T/kotlin-classes
cp -al $T/aar-classes $T/classes

# aapt v1 does not read two aapt2-era idioms found in newer AAR res/values files:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr format="dimension" name="android:x"/> inside a declare-styleable -> drop the format
find $T/aar -path '*/res/values*' -name '*.xml' -exec perl -pi -e '
  s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g;
  s{<attr\s+(name="android:[^"]*")\s+format="[^"]*"}{<attr $1}g;' {} +

RES_ARGS=(); PKGS=("$APP_PKG.store2")
[ -d src/main/assets ] && RES_ARGS+=(-A src/main/assets)
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -S src/main/res "${RES_ARGS[@]}" \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_

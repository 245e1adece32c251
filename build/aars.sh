#!/usr/bin/env bash
# Unpacks each AAR of the dependency tree (copied to target/aar-files by Maven), puts its classes into
# target/classes, so that they are on the compile and test class paths, then packages the app's resources, with those of each unpacked AAR, into target/resources.ap_ (the apk that
# Robolectric reads) and writes the R classes of the AAR packages, whose classes.jar ship none. The app's own
# R.java is committed; res/values/public.xml keeps its ids.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
# target/classes starts empty each build, so no class of an earlier build hides a compile error.
rm -rf "$target/aars" "$target/classes"
for file in "$target"/aar-files/*.aar; do
  dir=$target/aars/$(basename "$file" .aar)
  mkdir -p "$dir"
  unzip -q -o "$file" -d "$dir"
  # Debian's aapt reads <item type="id"> where the AARs (built for aapt2) write <id>.
  # Its framework-res.apk (API 29) lacks android:lStar (API 31).
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr name="android:lStar"[^>]*\/>//g' {} + 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
done
args=()
pkgs=()
for aar in "$target"/aars/*/; do
  if [ -d "$aar/res" ]; then args+=(-S "$aar/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
if [ -d "$root/src/main/assets" ]; then args+=(-A "$root/src/main/assets"); fi
gen=$target/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$gen"
rm -f "$gen/com/britevik/outbound/R.java"

#!/usr/bin/env bash
# Android steps that Maven has no plugin for: jetifies the AARs built on the old support library,
# unpacks every AAR (its classes into target/classes, its res for aapt), then lets Debian's aapt
# compile src/main/res with the AARs' res into target/resources.ap_ and generate each R class.
# Usage (from pom.xml): build/prepare.sh <class path of the jetifier processor>
set -euo pipefail
cp="$1"
aars=target/aars out=target/aar
mkdir -p target/classes target/generated-sources/r "$out"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$out/$name" ] && continue
  unzip -p "$aar" classes.jar > "$out/classes.tmp"
  if [[ "$name" != androidx.* ]] && { unzip -p "$out/classes.tmp" || true; } | grep -aq "android/support/"; then
    java -cp "$cp" build/Jetify.java "$aar" "$out/$name.aar"
    aar="$out/$name.aar"
  fi
  mkdir -p "$out/$name"
  abs=$(realpath "$aar")
  (cd "$out/$name" && jar xf "$abs")
  for jar in "$out/$name"/classes.jar "$out/$name"/libs/*.jar; do
    [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
  done
  rm -rf target/classes/META-INF "$out/classes.tmp"
  # Debian's aapt (Android 10) is stricter than aapt2, which newer AARs were built with: it does not
  # know the short <id name=".."/>, refuses a format on an android: attribute that a styleable
  # reuses, and wants an id declared (@+id) before a layout refers to it (@id).
  find "$out/$name" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[a-z|]*" name="\(android:[a-zA-Z]*\)"/>|<attr name="\1"/>|g' {} +
  find "$out/$name" -path '*/res/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
done
# AARs of the test class path alone (Robolectric's androidx.test): their classes only
mkdir -p target/test-classes
for aar in target/test-aars/*.aar; do
  [ -f "$aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > target/test-classes.tmp
  (cd target/test-classes && jar xf ../test-classes.tmp && rm -rf META-INF)
  rm target/test-classes.tmp
done
res=() packages=()
for dir in "$out"/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

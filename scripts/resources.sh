#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see BUILD.md in shared/). Unpacks the AARs that
# maven-dependency-plugin copied to target/aar/{main,test}: their classes go into target/classes
# (test-only ones into target/test-classes); the res of the main ones, made aapt1-compatible,
# join src/main/res in ONE aapt call that writes every R.java and target/resources.apk.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/unpacked" "$T/generated-sources/aapt"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
res=() pkgs=()

unpack() { # aar, class dir
  local d=$T/aar/unpacked/$(basename "$1" .aar) j
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$2"
  done
  [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || return 0
  # aapt1 rejects three forms of aapt2-built XML: rewrite the unpacked copy
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  find "$d/res" -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}

for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do
  [ -e "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FW" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/aapt" -F "$T/resources.apk"

# The tests' own styles (src/test/res) go into a second apk for Robolectric; the ids of the main
# resources stay as in R.java, as aapt adds the new ones after them.
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/test/res -S src/main/res "${res[@]}" -I "$FW" \
  -F "$T/test-resources.apk"

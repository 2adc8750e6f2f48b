#!/bin/bash
# Puts the AARs' classes on the class path and makes R and the resource table with Debian's aapt.
set -e
T=${1:-target}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-res" "$T/aars"
pkgs=()
resdirs=()
for file in "$T"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$T/aars/$name"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    rm -rf "$T/aar-res/$name" && cp -r "$aar/res" "$T/aar-res/$name"
    # aapt 1 reads these AAR resources only in their older forms
    find "$T/aar-res/$name" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
    find "$T/aar-res/$name" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    pkgs+=("$pkg")
    resdirs+=(-S "$T/aar-res/$name")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  "${resdirs[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.apk"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.apk")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.obvenor.contactwallpaper
PROPS

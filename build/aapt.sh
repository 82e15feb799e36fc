#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt from src/main/res and the AARs' res/,
# and puts the AARs' classes on the class path (target/classes). Called by pom.xml with the
# build directory; the AARs are copied to <target>/aar-files by maven-dependency-plugin (copy-dependencies).
set -euo pipefail
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aar" "$T/classes" "$T/res-aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=()
pkgs="pl.zenteno.android.aboutUs:pl.obsalix.rodo:unnamed"
for f in "$T"/aar-files/*.aar; do
  name="$(basename "$f" .aar)"
  d="$T/aar/$name/"
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' > /dev/null 2>&1 || true
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    rm -rf "$T/res-aar/$name" && cp -r "$d"res "$T/res-aar/$name"
    # aapt v1 takes no <id name="x"/> in values files
    find "$T/res-aar/$name" -path '*values*' -name '*.xml' -exec \
      sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$T/res-aar/$name")
  fi
  pkg="$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)"
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$pkgs"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=pl.zenteno.android.speedometer2
PROPS

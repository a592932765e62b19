#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources.
#   $1 target dir   $2 framework resources for aapt -I   $3 app package   $4 src/main
# - AAR classes (compile scope) -> target/classes; test-only AAR classes -> target/aar-test-classes
# - aapt v1: R.java for the app package and every AAR package, resources.ap_ for Robolectric
# - test_config.properties for Robolectric's binary resources mode
set -euo pipefail
T=$1; FW=$2; PKG=$3; MAIN=$4
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
stamp="$T/aar/.classes-unpacked"
if [ ! -f "$stamp" ]; then
  rm -rf "$T/aar" "$T/aar-all"; mkdir -p "$T/aar" "$T/aar-all"
  for f in "$T"/aar-files/main/*.aar; do n=$(basename "$f" .aar); unzip -qo "$f" -d "$T/aar/$n"; done
  for f in "$T"/aar-files/all/*.aar; do n=$(basename "$f" .aar); [ -d "$T/aar/$n" ] || unzip -qo "$f" 'classes.jar' 'libs/*' -d "$T/aar-all/$n" 2>/dev/null || true; done
  for d in "$T"/aar/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null || true
    done
  done
  for d in "$T"/aar-all/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-test-classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null || true
    done
  done
  # aapt v1 cannot read some aapt2-era resource syntax found in AARs: rewrite it
  find "$T"/aar/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null | xargs -0 -r perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;'
  touch "$stamp"
fi
# manifest
MAN="$MAIN/AndroidManifest.xml"
if [ ! -f "$MAN" ]; then
  MAN="$T/AndroidManifest.xml"
  cat > "$MAN" <<XML
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$PKG">
  <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="35"/>
  <application android:theme="@style/Theme.AppCompat.Light.NoActionBar"/>
</manifest>
XML
fi
RES_ARGS=()
[ -d "$MAIN/res" ] && RES_ARGS+=(-S "$MAIN/res")
# resources of the library stand-ins in stubs/lib (their R is generated for the package named in stubs/lib/res-packages)
STUBS="$MAIN/../../stubs/lib"
[ -d "$STUBS/res" ] && RES_ARGS+=(-S "$STUBS/res")
# aapt v1 does not resolve forward @id/ references across files: declare every @+id up front
mkdir -p "$T/gen-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$T"/aar/*/res $( [ -d "$MAIN/res" ] && echo "$MAIN/res" ) $( [ -d "$STUBS/res" ] && echo "$STUBS/res" ) 2>/dev/null | sed 's/@+id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$T/gen-res/values/all_ids.xml"
RES_ARGS+=(-S "$T/gen-res")
PKGS=()
for d in "$T"/aar/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && RES_ARGS+=(-S "${d}res")
  if [ -f "${d}AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    # androidx.cardview keeps the first commit's own R class: no second one is generated
    [ -n "$p" ] && [ "$p" != "$PKG" ] && [ "$p" != "androidx.cardview" ] && PKGS+=("$p")
  fi
done
[ -f "$STUBS/res-packages" ] && while read -r p; do [ -n "$p" ] && PKGS+=("$p"); done < "$STUBS/res-packages"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r" "$T/resources.ap_"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAN" -I "$FW" "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" --custom-package "$PKG" --extra-packages "$EXTRA" \
  $( [ -d "$MAIN/assets" ] && echo "-A $MAIN/assets" ) -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { grep -v -i 'warning' "$T/aapt.log" | head -100; echo "aapt failed"; exit 1; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MAN
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=$PKG
PROPS
rm -rf "$T/assets"; mkdir -p "$T/assets"
[ -d "$MAIN/assets" ] && cp -r "$MAIN/assets/." "$T/assets/"
echo "aapt ok: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files"

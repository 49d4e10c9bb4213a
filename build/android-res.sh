#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Needs: aapt, android-framework-res, a JDK (jar).
#  1. puts the classes of every unpacked AAR on the class path (main AARs -> target/classes,
#     test-only AARs -> target/test-classes);
#  2. compiles app + library resources with aapt v1 into target/android/resources.ap_ and
#     generates R.java for the app package and for every library package that has resources;
#  3. writes com/android/tools/test_config.properties so Robolectric loads that .ap_.
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
TARGET=$2
PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MAIN_AARS=$TARGET/aar/main
TEST_AARS=$TARGET/aar/test
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android

command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$GEN" "$OUT"

# target/aar/{main,test}/*.aar were copied there by maven-dependency-plugin:copy-dependencies.
# Unpack each into a directory of the same name (without .aar).
for a in "$MAIN_AARS"/*.aar "$TEST_AARS"/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
    # aapt v1 cannot read some aapt2-era value syntax; rewrite it to the aapt v1 form:
    #  <id name="x"/>                          -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
    #  <attr format="float" name="android:alpha"/> inside a styleable -> <attr name="android:alpha"/>
    #     (aapt v1 reads a format on an android: attr as a redefinition; constraintlayout 2.0)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
  fi
done

extract_classes() { # $1 = dir of unpacked AARs, $2 = destination classes dir
  local d j
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract_classes "$MAIN_AARS" "$TARGET/classes"
extract_classes "$TEST_AARS" "$TARGET/test-classes"

# Library resource dirs and R packages (only libraries that declare resources need an R class).
RES_ARGS=(-S "$BASEDIR/src/main/res")
EXTRA=()
for d in "$MAIN_AARS"/*/; do
  [ -d "$d" ] || continue
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -s "${d}R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA+=("$p")
  fi
done
# aapt v1 rejects a forward reference "@id/x" to an id that is only created later with "@+id/x"
# (aapt2 accepts it; material 1.4.0's time picker layouts do it). Pre-declare every "@+id/" name
# found in any res dir in a generated values file, linked last (lowest priority).
IDS_DIR=$OUT/res-ids
mkdir -p "$IDS_DIR/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((i = 1; i < ${#RES_ARGS[@]}; i += 2)); do
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' --include='*.xml' "${RES_ARGS[$i]}" || true
  done | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS_DIR/values/ids.xml"
RES_ARGS+=(-S "$IDS_DIR")

EXTRA_PACKAGES=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)

ASSETS_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS_ARGS=(-A "$BASEDIR/src/main/assets")

set -x
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSETS_ARGS[@]}" \
  --extra-packages "$EXTRA_PACKAGES" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
[ -d "$BASEDIR/src/main/assets" ] && echo "android_merged_assets=$BASEDIR/src/main/assets" >> "$TARGET/test-classes/com/android/tools/test_config.properties"
exit 0

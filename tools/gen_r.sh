#!/bin/sh
# R.java for ir.torvoro.fair plus the R classes of every AndroidX/Google library that ships
# resources, with Debian's aapt (v1) and framework-res.apk (API 29).
# Needs: apt-get install aapt android-framework-res; runs after the root module unpacked the AARs.
# Output: target/generated/r (R.java sources), target/res-fixed (patched library res),
#         target/resources.ap_ (binary resources, assets and manifest, for Robolectric)
set -e
cd "$(dirname "$0")/.."
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=target/aars
FIX=target/res-fixed
GEN=target/generated/r
rm -rf "$FIX" "$GEN"; mkdir -p "$FIX" "$GEN"
S_ARGS=""
PKGS=""
for d in "$AARS"/*/; do
  d=${d%/}; k=$(basename "$d")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$FIX/$k"; cp -r "$d/res" "$FIX/$k/res"
  # aapt v1 does not know <id name=".."/> (aapt2 syntax) nor attrs newer than API 29
  find "$FIX/$k/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
  S_ARGS="$S_ARGS -S $FIX/$k/res"
  PKGS="$PKGS:$pkg"
done
PKGS=${PKGS#:}
# framework-res.apk is API 29, which has no foregroundServiceType "microphone" (API 30) and no
# accessibility flag flagInputMethodEditor (API 33): aapt gets copies without them; Robolectric
# reads the real manifest.
rm -rf target/aapt; mkdir -p target/aapt; cp -r src/main/res target/aapt/res
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > target/aapt/AndroidManifest.xml
sed -i 's/|flagInputMethodEditor//' target/aapt/res/xml/dictation_bubble.xml
A_ARGS=""
[ -d src/main/assets ] && A_ARGS="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M target/aapt/AndroidManifest.xml -S target/aapt/res $S_ARGS $A_ARGS \
  --extra-packages "$PKGS" \
  -I "$FW" -J "$GEN" -F target/resources.ap_ "$@"
echo "R.java files: $(find "$GEN" -name R.java | wc -l)"
# Robolectric (no Android Gradle plugin): point it at the manifest and the binary resources
TC=target/generated/test-config/com/android/tools
mkdir -p "$TC"
cat > "$TC/test_config.properties" <<EOP
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/target/resources.ap_
android_custom_package=ir.torvoro.fair
EOP
echo "wrote $TC/test_config.properties"

#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of every AAR on the class paths,
# then makes R and the resource APK with Debian's aapt from the app's and the libraries' resources.
set -euo pipefail
t=target
x=$t/aar/x
if [ ! -f $x/.done ]; then
  rm -rf $x
  for kind in main test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aar/$kind/*.aar; do
      [ -e "$aar" ] || continue
      d=$x/$kind/$(basename "$aar" .aar)
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $out && rm -f $out/META-INF/MANIFEST.MF
      done
      # aapt 10 knows no API 31 attributes, such as the platform splash screen's
      rm -rf "$d/res/values-v31"
      # aapt 10 does not take two aapt2 forms used in library values
      [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    done
  done
  touch $x/.done
fi
res=(); pkgs=()
for d in $x/main/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=net.rennorel.photoediting
P

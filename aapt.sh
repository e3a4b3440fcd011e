#!/bin/bash
# Links the app's resources with those of every unpacked AAR: writes R.java for the app and each
# library package, and the resource table that Robolectric reads.
set -e
cd "$(dirname "$0")"
out=target
args=() pkgs=()
for a in $out/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $out/classes
  [ -d "$d/res" ] || continue
  # aapt reads ids only in their older form, needs ids declared before a layout uses them, and
  # takes no format on a styleable's android: attributes
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[^/>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
done
for d in $out/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the old support library is there for Glide's classes only; its resources clash with androidx
  case "$p" in android.support.*|android.arch.*|"") continue;; esac
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$p")
done
for a in $out/aar-test/*.aar; do
  unzip -qo "$a" classes.jar -d $out/aar-test && unzip -qo $out/aar-test/classes.jar -d $out/test-classes
done
mkdir -p $out/generated-sources/r
aapt package -f -m --auto-add-overlay -J $out/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_

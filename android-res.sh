#!/bin/bash
# Run by the pom (exec-maven-plugin, phase generate-sources) from the project folder.
# 1. unpacks each AAR that maven-dependency-plugin copied to target/aars,
# 2. puts its classes.jar (and libs/*.jar) on the compile and test class path by extracting them into target/classes,
# 3. runs Debian's aapt over the app's res/ plus every AAR's res/ to make R.java for the app package
#    and for every library package (--extra-packages), and the resource apk Robolectric reads.
set -euo pipefail
T=target; GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN"; mkdir -p "$GEN" $T/classes
res=(); pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes
  done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf $T/classes/META-INF   # the libraries' manifests etc.; process-resources copies the app's own later
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $FRAMEWORK \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$GEN" -F $T/resources.ap_

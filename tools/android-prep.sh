#!/bin/bash
# android-prep.sh BASEDIR TARGETDIR  (run by exec-maven-plugin in generate-sources)
# Reads target/aar/{main,all}.path (written by dependency:build-classpath), unpacks each AAR,
# copies its classes.jar (+ libs/*.jar) into target/classes (compile/runtime AARs) or
# target/test-classes (test-only AARs), links app + library res with Debian's aapt (v1)
# into target/resources.ap_ + R.java, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$2
man=$base/src/main/AndroidManifest.xml; res=$base/src/main/res; assets=$base/src/main/assets
# the project's own libraries share the app's resources: their R classes come from the same link
libs=com.garvirio.welcomemessagelib:com.garvirio.videoplayer:com.garvirio.pushlib
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

un=$target/aar/unpacked
rm -rf "$un"; mkdir -p "$un" "$target/classes" "$target/test-classes"
main=":$(cat "$target/aar/main.path" 2>/dev/null || true):"

S=(); pkgs=(); i=0
IFS=: read -r -a aars < "$target/aar/all.path" || true
for f in "${aars[@]}"; do
  [ -n "$f" ] || continue
  i=$((i+1)); d=$un/$(printf %03d $i)-$(basename "$f" .aar)
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case "$main" in *":$f:"*) out=$target/classes;; *) out=$target/test-classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects (lifecycle 2.3, savedstate 1.1): <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res")      # first -S wins: app, then dependents before their dependencies
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -):$libs

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
A=(); if [ -d "$assets" ]; then A=(-A "$assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$man" -S "$res" "${S[@]}" "${A[@]}" \
  -I "$fw" ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -1)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$man
android_merged_resources=$res
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
EOP
echo "android-prep: ${#aars[@]} AARs, ${#pkgs[@]} with res; R packages: $app_pkg:$extra"

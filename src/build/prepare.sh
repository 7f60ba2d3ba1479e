#!/usr/bin/env bash
# Android build steps Maven lacks: unpacks the AARs that maven-dependency-plugin copied into target/aars
# (app) and target/test-aars (Robolectric's own) onto the class paths, then compiles src/main/res with
# the AARs' res through Debian's aapt into R sources and target/resources.ap_, and writes the
# test_config.properties that Robolectric reads. Usage: prepare.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/../.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar

unpack() { # aar dir, classes dir, unpack dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$3/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack $T/aars $T/classes $T/aar
unpack $T/test-aars $T/test-classes $T/test-aar

# res of dependents before their dependencies
ORDER="design appcompat-v7 fab circleimageview fresco drawee imagepipeline recyclerview-v7 cardview-v7
transition coordinatorlayout swiperefreshlayout support-core-ui support-compat"
res_args=() pkgs=()
added=" "
add() {
  d=$1
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  added="$added$d "
}
for name in $ORDER; do
  for d in $T/aar/*.$name-[0-9]*; do [ -d "$d" ] && add "$d"; done
done
for d in $T/aar/*; do
  case "$added" in *" $d "*) ;; *) add "$d" ;; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ie.jallavex.freelance
PROPS

#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars-*.txt) onto the class path, makes R with aapt
# from the app's and the libraries' resources, and writes the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=()
packages=()
n=0
jar_into() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; } # 11: nothing but META-INF
unpack() { # $1: list file, $2: classes folder
  local aar dir
  for aar in $(tr ':' ' ' < "$1"); do
    n=$((n + 1))
    dir="$T/aars/$n-$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && jar_into "$dir/classes.jar" "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && jar_into "$jar" "$2"; done
    if [ "$2" = "$T/classes" ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v 'nothing matches overlay file' || true
[ -f "$T/generated-sources/r/com/quatatix/raftaarapp/R.java" ] || { echo "aapt made no R" >&2; exit 1; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quatatix.raftaarapp
PROPS

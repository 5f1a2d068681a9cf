#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes.jar
# on the class path and compiles resources with aapt. Run from the project dir.
set -euo pipefail
cd "$(dirname "$0")/.."
U=target/aars-unpacked R=target/generated-sources/r AP=target/resources.ap_
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "aar.sh: need 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }
mkdir -p "$U" target/aars target/aars-test
main=$(cd target/aars && ls *.aar 2>/dev/null | sort || true)
[ -n "$main" ] || { echo "aar.sh: no AARs in target/aars: run it through mvn" >&2; exit 1; }
test=$(cd target/aars-test && ls *.aar 2>/dev/null | sort | grep -vxF -f <(echo "$main") || true)

# A changed AAR set (version bump, removed dependency): start the outputs over.
set_now=$(printf 'main:%s\ntest:%s\n' "$main" "$test")
if [ "$set_now" != "$(cat "$U/.set" 2>/dev/null)" ]; then
  rm -rf target/classes target/test-classes target/test-libs target/maven-status "$R" "$AP" "$U"
  mkdir -p "$U"; printf '%s\n' "$set_now" > "$U/.set"
fi

# unpack AAR once, then unzip its jars into class dir OUT (once per OUT)
unpack() {
  local aar=$1 out=$2 n=${1##*/}; n=${n%.aar}
  local d=$U/$n stamp=$out/META-INF/aars/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"; touch "$d/.done"
  fi
  if [ ! -f "$stamp" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    mkdir -p "${stamp%/*}"; touch "$stamp"
  fi
}
for a in $main; do unpack "target/aars/$a" target/classes; done
# Test-only AARs go apart from the test classes, which surefire scans for tests.
for a in $test; do unpack "target/aars-test/$a" target/test-libs; done

# aapt: app res first (leftmost wins), then each AAR's res; R.java per package.
resdirs=(-S src/main/res) pkgs=()
for a in $main; do
  d=$U/${a%.aar}
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
if [ ! -f "$AP" ] || [ ! -d "$R" ] ||
   [ -n "$(find src/main/AndroidManifest.xml src/main/res "${assets[@]:1}" "$U/.set" -newer "$AP" -print -quit)" ]; then
  rm -rf "$R"; mkdir -p "$R"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" "${assets[@]}" \
    -I "$FW" --extra-packages "$extra" -J "$R" -F "$AP"
fi

# Robolectric reads this from the test class path.
cfg=target/test-classes/com/android/tools/test_config.properties
mkdir -p "${cfg%/*}"
cat > "$cfg.tmp" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$AP
android_custom_package=com.teldenex.urnik
CFG
cmp -s "$cfg.tmp" "$cfg" && rm "$cfg.tmp" || mv "$cfg.tmp" "$cfg"

# Consumed: the next build copies the current AAR set afresh.
rm -rf target/aars target/aars-test

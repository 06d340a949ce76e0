#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar: its classes go to target/classes (so they are on
# the compile and test class paths), its res to aapt. Then compiles the app's resources with Debian's
# aapt (v1) against the framework-res.apk given as $1. Writes target/app.ap_ and the libraries' R
# classes to target/gen (the app's own R is the committed src/main/java/.../R.java).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
mkdir -p target/classes
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d target/classes
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
python3 tools/public_ids.py
rm -rf target/gen && mkdir -p target/gen
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" -J target/gen -F target/app.ap_
python3 tools/public_ids.py target/gen/com/norrelin/googlephotostv/R.java
rm target/gen/com/norrelin/googlephotostv/R.java

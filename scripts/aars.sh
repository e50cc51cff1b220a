#!/usr/bin/env bash
# Unpacks every AAR that Maven copied into target/aars: its classes go into target/classes,
# its res/ folder and package are handed to aapt, which writes R for the app and every library.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target; mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aars-x"
resargs=(); pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/aars-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/classes"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resargs+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$out/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"
# The project keeps its own Manifest class (the custom permission) in src/main/java.
rm -f "$out/generated-sources/r/com/zalrodor/zalrodor/Manifest.java"

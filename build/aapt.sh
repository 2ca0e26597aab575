#!/usr/bin/env bash
# Unzips the AARs (classes into target/classes, res/ for aapt), builds the assets from their
# readable sources (build/data.py) and runs Debian's aapt, which writes every R class and the
# resource package that Robolectric loads.
set -euo pipefail
aar_dir=$1 test_aar_dir=$2 r_dir=$3 classes_dir=$4 ap=$5
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt.sh: apt-get install aapt android-framework-res" >&2; exit 1
fi
unzip_aar() { rm -rf "${1%.aar}" && mkdir -p "${1%.aar}" && (cd "${1%.aar}" && jar xf "$1"); }

for aar in "$test_aar_dir"/*.aar; do
  if [ -f "$aar" ]; then unzip_aar "$(realpath "$aar")"; fi
done

res=(-S src/main/res)          # the app's res/ first: it wins over the libraries'
pkgs=pl.wm.coreguide           # the guide library's R
mkdir -p "$classes_dir" "$r_dir"
for aar in "$aar_dir"/*.aar; do
  aar=$(realpath "$aar"); lib=${aar%.aar}
  unzip_aar "$aar"
  for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$classes_dir" && jar xf "$jar"); fi
  done
  if [ -n "$(ls -A "$lib/res" 2>/dev/null)" ]; then res+=(-S "$lib/res"); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
done
rm -rf "$classes_dir/META-INF"

assets=$(dirname "$ap")/assets
rm -rf "$assets" && mkdir -p "$assets"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$assets"; fi
python3 build/data.py "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$assets" \
  -I "$framework" --extra-packages "$pkgs" -J "$r_dir" -F "$ap"

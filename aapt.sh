#!/usr/bin/env bash
# Run by Maven before the compile: unpacks the aars that Maven copied to target/aars, puts their
# classes on the classpath and makes the
# app's R and resource table (target/resources.ap_) with Debian's aapt from the app's and the aars' res.
set -e
aars=target/aars
gen=target/generated-sources/r
mkdir -p "$gen" target/classes src/main/assets
res=()
pkgs=()
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  case "$d" in */support-compat-*|*/recyclerview-v7-*) continue ;; esac
  if [ -d "$d/res" ]; then
    # this aapt rejects <id name="x"/> in values; it takes the same as <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

#!/bin/bash
# Explodes target/aar/*.aar, then compiles src/main/res and every AAR's res with aapt into
# target/app.ap_ and writes R.java for the app and for every library that has an R class.
set -euo pipefail
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
res=(-S src/main/res)
pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -q "$a" -d "$d"
  [ -s "$d/R.txt" ] || continue
  # androidx res clash with the support library's ("Attribute ... already defined with
  # incompatible format"); every name in their R.txt is in the support res, so only R is made.
  case "$(basename "$d")" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $T/app.ap_

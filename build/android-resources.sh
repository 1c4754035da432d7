#!/usr/bin/env bash
# Build step called by the pom in generate-sources: unpacks the androidx AARs that Maven copied to
# target/aar (their classes into target/classes), then runs Debian's aapt over the app's res and
# theirs. aapt writes target/resources.ap_, the resource apk that Robolectric loads, and the
# libraries' R classes into target/generated-sources/r. The app's R stays the hand-written R.java;
# res/values/public.xml pins its ids.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"; fi
        done
        # aapt v1 rejects <id name="x"/> in values files.
        if [ -d "$dir/res/values" ]; then
            sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/*.xml
        fi
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package com.prirovex.concertados.scanner.aapt --extra-packages "$extra" \
    -F "$target/resources.ap_"

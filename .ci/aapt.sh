#!/usr/bin/env bash
# Unpacks the aar dependencies (classes into target/classes, those only tests use into
# target/test-classes, res/ for aapt), then has aapt build the resource apk (resources and assets,
# read by Robolectric) and the R classes.
# Usage: aapt.sh AAR_DIR TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
aars=$1; target=$2; framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$aars"/test/*.aar; do
    [ -f "$aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$aars/test/classes.jar"
    unzip -qo "$aars/test/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
res_args=(-S "$base/src/main/res"); packages=com.belrevex.sdk.pay
for aar in "$aars"/*.aar; do
    dir="$aars/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package com.belrevex.sdk.account --extra-packages "$packages" \
    -F "$target/resources.ap_"

#!/bin/sh
# Puts each AAR's classes on the class paths and has aapt make R for the app and for every
# library package, and the resource apk that Robolectric reads (see shared/android-build.md).
set -e
top=$(pwd)
mkdir -p target/classes target/gen
res=""
packages=""
for aar in target/aar/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$classes" ] && (cd target/classes && jar xf "$top/$classes")
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/res.apk -J target/gen \
    --extra-packages "${packages#:}"

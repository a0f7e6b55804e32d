#!/usr/bin/env bash
# The Android part of the Maven build (pom.xml runs it before compiling, with the target folder and
# java.home): each AAR's classes onto the class path and its R class, the app's R and resource
# package made by Debian's aapt, and the engine stand-in libModularis.
set -euo pipefail
target=$1
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/native"

for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -s "$dir/R.txt" ] || continue
    # R.txt lines: "int style name 0x7f..." and "int[] styleable Name { 0x..., ... }". The ids are
    # placeholders: library resources are not packaged.
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    mkdir -p "$gen/${pkg//.//}"
    awk -v pkg="$pkg" 'BEGIN { print "package " pkg ";\npublic final class R {" }
        $2 != cls { if (cls) print "}"; cls = $2; print "public static final class " cls " {" }
        $1 == "int" { print "public static int " $3 " = " $4 ";" }
        $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "public static int[] " $3 " = " v ";" }
        END { print "}\n}" }' "$dir/R.txt" > "$gen/${pkg//.//}/R.java"
done

aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/modularis.ap_"

gcc -shared -fPIC -I"$2/include" -I"$2/include/linux" -o "$target/native/libModularis.so" stubs/engine/modularis.c

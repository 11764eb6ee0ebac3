#!/usr/bin/env bash
# Build helper: unpacks every AAR of target/aar-files into target/aars/<name> (jetifying the support-library
# based ones first) and puts the classes of each (classes.jar, libs/*.jar) into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
JETIFY_CP=$(cat target/jetifier.classpath)
rm -rf target/aars && mkdir -p target/aars target/classes target/test-aar-classes target/jetified
for aar in target/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    case "$name" in  # the support-library based ones
        com.jakewharton.rxbinding2.*|com.afollestad.*|com.timehop.*|me.zhanghai.*)
            java -cp "$JETIFY_CP" Jetify.java "$aar" "target/jetified/$name.aar"
            aar="target/jetified/$name.aar";;
    esac
    mkdir -p "target/aars/$name"
    unzip -qo "$aar" -d "target/aars/$name"
    out=target/classes
    case "$name" in androidx.test.*) out=target/test-aar-classes;; esac
    for jar in "target/aars/$name/classes.jar" target/aars/$name/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done
rm -f target/classes/META-INF/*.SF target/classes/META-INF/*.RSA target/classes/META-INF/*.DSA

#!/bin/bash
# Build step (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, runs Debian's aapt over the app's and the support libraries' resources (R classes
# and target/resources.ap_ for Robolectric), and writes the source lists for kotlinc and javac.
# Argument: the app's package.
set -euo pipefail
cd "$(dirname "$0")/.."
PKG=$1
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/aar-exploded $T/aar-classes $T/classes/META-INF/aars $T/generated-sources/r
RES_ARGS=()
EXTRA=com.dravelin.com.dialog
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-exploded/$name
    if [ ! -f $T/classes/META-INF/aars/$name ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            # kotlinc's copy leaves out androidx's fragments: with them, the synthetic views of
            # the support library's fragments are not made.
            case $name in
                androidx.fragment.*) ;;
                *) unzip -q -o "$jar" -d $T/aar-classes -x 'META-INF/*' >/dev/null;;
            esac
            unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' >/dev/null
        done
        touch $T/classes/META-INF/aars/$name
    fi
    # The support library's resources; the androidx ones clash with them and stay out.
    case $name in
        com.android.support.*|android.arch.*)
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                RES_ARGS+=(-S "$dir/res")
                p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
                EXTRA="$EXTRA:$p"
            fi;;
    esac
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
# The first commit holds its own Manifest class; aapt writes one for each package.
find $T/generated-sources/r -name Manifest.java -delete

# Source lists: the app's sources, the Android-side stand-ins and R.
find "$PWD/src/main/java" "$PWD/stubs/android" "$PWD/$T/generated-sources/r" \( -name '*.kt' -o -name '*.java' \) \
    | sort > $T/kotlin-sources.txt

# Robolectric's binary resources.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF

#!/usr/bin/env bash
# Run by Maven in generate-sources (after copy-dependencies): unpacks the aar dependencies, makes R.java
# and the resources apk with Debian's aapt, puts the libraries' classes on the classpath and writes the
# test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/aar-test $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

for aar in $T/aar/*/*.aar $T/aar-test/*/*.aar; do
    [ -f "$aar" ] && unzip -qo "$aar" -d "$(dirname "$aar")"
done

# aapt v1 does not read aapt2's shorthand <id name="x"/>
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id\s#<item type="id" #g; s#</id>#</item>#g' {} +

# framework-res 29 lacks android:lStar (API 31): a tiny second "android" package declares it at its real id
X=$T/android-extra
mkdir -p $X/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $X/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $X/res/values/attrs.xml
aapt package -f -x -M $X/AndroidManifest.xml -S $X/res -F $T/android-extra.apk

res_dirs=()
packages=()
for dir in $T/aar/*/; do
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --min-sdk-version 19 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK -I $T/android-extra.apk \
    -S src/main/res "${res_dirs[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

# the libraries' classes: runtime ones into target/classes, test-only ones into target/test-classes
unpack_classes() {
    for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'module-info.class' 'META-INF/versions/*'
    done
    return 0
}
unpack_classes $T/aar $T/classes
unpack_classes $T/aar-test $T/test-classes

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.soldelia.radiotailandia
EOF

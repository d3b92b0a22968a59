#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project root. It unpacks the AARs that Maven copied
# under target/aar (their classes into target/classes, the test-only ones into target/test-classes),
# compiles src/main/res with every AAR's res/ through Debian's aapt into R.java and
# target/somnio.ap_, writes the config by which Robolectric finds the manifest and resources, and
# hides from javac the android-all API that the public SDK hides (HideApi.java).
# Usage: resources.sh ANDROID_ALL_JAR
set -euo pipefail
target=target
java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED src/build/HideApi.java \
    "$1" "$target/hidden-api"
rm -rf "$target/aar/x" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/x/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    classes="$target/test-classes"
    [ -e "$target/aar/main/$name.aar" ] && classes="$target/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/somnio.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$target/somnio.ap_
android_custom_package=com.melnerel.somnio
PROPS

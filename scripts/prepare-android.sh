#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars (their classes.jar into the class output
# folders) and runs aapt on the app's resources and the AARs' res, making R and the resource apk
# that Robolectric reads through com/android/tools/test_config.properties.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
unpack() {  # $1: folder of AARs, $2: where their classes go
    [ -d "$1" ] || return 0
    find "$1" -name '*.aar' | sort | while read -r aar; do
        dir=$T/aar/$(echo "${aar#$1/}" | tr '/' '_')
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
            [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
        fi
        true
    done
}
unpack $T/aars/main $T/classes
unpack $T/aars/test $T/test-classes
RES_ARGS=()
for res in $(find $T/aar -maxdepth 2 -name res -type d | sort); do
    [ -n "$(ls -A "$res")" ] && RES_ARGS+=(-S "$res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview \
    -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ais.app
PROPS

#!/bin/sh
# Puts the AARs that Maven copied into target/aar (target/aar-test for the tests) on the class path and
# links the app's resources with theirs through aapt v1 into the R classes and target/resources.ap_.
set -e
T=target
if [ -f $T/resources.ap_ ] && [ -z "$(find pom.xml resources.sh src/main/AndroidManifest.xml src/main/res src/main/assets -newer $T/resources.ap_)" ]; then
    exit 0
fi
unpack() {
    for aar in "$1"/*.aar; do
        d=$T/aars/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" "$2" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
        done
        if [ -d "$d/res" ]; then
            RES="$RES -S $d/res"
            PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        fi
    done
}
RES=""; PACKAGES=""
unpack $T/aar-test $T/test-classes
RES=""; PACKAGES=""
unpack $T/aar $T/classes
# aapt v1 reads neither <id name=".."/> nor a format on an attr that redefines an android: one
find $T/aars -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
mkdir -p $T/generated-sources/aapt src/main/assets
aapt package -f -m -J $T/generated-sources/aapt -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets --auto-add-overlay --extra-packages "${PACKAGES#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_

#!/usr/bin/env bash
# Unpacks each AAR (classes into target/classes), has aapt make R and the resource apk, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
t=target; rm -rf $t/aar $t/r; mkdir -p $t/classes $t/r $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=""; n=0
for aar in $(tr ':' ' ' < $t/aars.txt); do
    d=$t/aar/$((n++)); mkdir -p $d; unzip -qo "$aar" -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r --extra-packages "${pkgs#:}" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.glopstock
END

#!/bin/bash
# Unpacks the AARs and the viewpagerindicator apklib, then makes R and the resource table with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/test-config/com/android/tools
unpack() { # aar file, classes dir
  d="${1%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
  true
}
for a in $T/aar/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -e "$a" ] && unpack "$a" $T/test-classes; done
rm -rf $T/viewpagerindicator; unzip -qo $T/viewpagerindicator.apklib -d $T/viewpagerindicator
RES="-S src/main/res"; PKGS=""
for d in $T/aar/*/ $T/viewpagerindicator/; do
  [ -d "$d/res" ] || continue
  RES="$RES -S $d/res"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS="$PKGS${PKGS:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$PKGS" -F $T/resources.ap_
# Manifest.java of the first commit holds the permission names; aapt's copy is left out.
rm -f $T/generated-sources/r/com/evdezo/btalk/Manifest.java
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evdezo.btalk
P

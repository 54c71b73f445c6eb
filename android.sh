# Maven's generate-sources step: puts the AARs' classes into target/aar/classes, makes R with
# Debian's aapt and tells Robolectric where the app's manifest and resources are.
set -e
cd target
S=(-S ../src/main/res) P=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d aar/classes
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    S+=(-S $d/res) P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages ${P:1} -M ../src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
javac -nowarn -d aar/classes $(find r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/../src/main/AndroidManifest.xml" \
  "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties

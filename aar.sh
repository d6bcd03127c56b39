set -e;cd target;mkdir -p gen test-classes/com/android/tools
for a in dependency/*.aar;do d=${a%.aar};unzip -qo $a -d $d;unzip -qo $d/classes.jar -d classes
[ -d $d/res ]&&S="$S -S $d/res"&&P=$P:`sed -n 's/.*package="\([^"]*\).*/\1/p' $d/AndroidManifest.xml`;done
sed -i 's/<id /<item type="id" /g' dependency/*/res/values*/*.xml
aapt p -fm -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res$S --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F r.ap_ --extra-packages ${P#:}
javac -encoding UTF-8 -d classes `find gen -name R.java`
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/r.ap_\n'>test-classes/com/android/tools/test_config.properties

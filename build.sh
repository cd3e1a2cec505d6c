#!/bin/sh
# Builds Capacitor and the app's resources, then the app and its tests.
set -e
npm ci
mvn -q dependency:copy-dependencies
cd target
C=../node_modules/@capacitor/android/capacitor/src/main P=com.getcapacitor.android
mkdir -p classes gen
for a in dependency/*.aar; do
  rm -rf x && unzip -oq $a -d x && mkdir -p x/res
  unzip -oq x/classes.jar -d classes
  aapt2 compile --dir x/res -o $a.zip
  R="$R -R $a.zip" P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' x/AndroidManifest.xml)
done
aapt2 compile --dir $C/res -o cap.zip
aapt2 compile --dir ../src/main/res -o app.zip
awk '/class/{t=$5} / int /{n=$4; if(t=="style")gsub("_",".",n); print "es.telletix.app:"t"/"n" = "substr($6,1,10)}' ../src/main/java/es/telletix/app/R.java > ids
aapt2 link -I dependency/android-all-*.jar --manifest ../src/main/AndroidManifest.xml -o app.apk --java gen --extra-packages $P \
  --auto-add-overlay --stable-ids ids $R -R cap.zip -R app.zip -A $C/assets -A ../src/main/assets
rm -r gen/es
javac -nowarn -d classes -cp "classes:$(ls dependency/*.jar | tr '\n' :)" $(find gen $C/java -name '*.java')
cd .. && mvn test

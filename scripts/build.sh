#!/bin/bash
# Run by Maven (generate-sources): fetch and unpack the AARs of scripts/aars.txt, run aapt, write Robolectric's test config.
set -e; shopt -s nullglob; cd "$(dirname "$0")/.."
A=target/aars; mkdir -p target/classes target/generated-sources/r $A/ids/values target/test-config/com/android/tools
# Maven puts no AAR on a class path and AAR poms name their AAR dependencies as jars: a generated pom fetches the flat, pinned list
if [ ! -f $A/.fetched ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version>'
    echo '<repositories><repository><id>google</id><url>https://maven.google.com</url></repository></repositories><dependencies>'
    sed -E 's#(.*):(.*):(.*)#<dependency><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>#' scripts/aars.txt
    echo '</dependencies></project>'; } > target/aars.pom
  mvn -B -q -f target/aars.pom org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$PWD/$A"
  touch $A/.fetched
fi
S=(-S src/main/res) P=()
for f in $A/*.aar; do
  d=${f%.aar}
  if [ ! -d $d ]; then
    unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do unzip -qo $j -d target/classes; done
    # Debian's aapt (v1): no <id name=".."/> and no format= on android: attrs in declare-styleable
    [ -d $d/res ] && find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  fi
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(sed -nE 's/.*package="([^"]*)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
# aapt rejects forward @id/x references: define every id once in a last values dir
{ echo '<resources>'; grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res $A/*/res | sed 's#.*/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > $A/ids/values/ids.xml
IFS=:; aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -S $A/ids \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r --extra-packages "${P[*]}" -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=uk.zenmelin\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-config/com/android/tools/test_config.properties

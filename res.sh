# Links the app's resources with those of every AAR (and of stubs/) through Debian's aapt, writing R.java with
# final ids for each package and the resource apk that Robolectric reads; unpacks the AARs' classes for javac.
set -e
T=target; S=""; P="com.lanrivio.pdfcreator"
rm -rf $T/aar $T/classes   # no stale classes from a previous dependency set
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../../../$a)
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
  [ -f $d/classes.jar ] && (mkdir -p $T/classes && cd $T/classes && unzip -qqo ../../$d/classes.jar -x 'META-INF/*')
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $P

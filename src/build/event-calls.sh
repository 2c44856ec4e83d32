#!/usr/bin/env bash
# Writes the 266 $EventCall_<State>_<EVENT> interfaces, each plain and _MainThread, from the event
# ids in PESDKEvents. An accessor class implements those of the events it listens for;
# CALL_INTERFACE hands an event on to the event set it is called with.
set -e
out=target/generated-sources/events/ly/img/android/events
mkdir -p $out
for event in $(sed -n 's/^\tpublic static final int \([A-Za-z]*_[A-Z_]*\) = [0-9]*;$/\1/p' src/main/java/ly/img/android/PESDKEvents.java); do
  for name in $event ${event}_MainThread; do
    cat > "$out/\$EventCall_$name.java" <<EOF
package ly.img.android.events;

import ly.img.android.sdk.models.EventCall;

public interface \$EventCall_$name {
    EventCall CALL_INTERFACE = eventSet -> ((\$EventCall_$name) eventSet).on$name();

    void on$name();
}
EOF
  done
done

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- snapmirror-get-status: a: lines of the system record -->
<xsl:template match="/">a:snapMirrorAvailable=<xsl:value-of select="results/is-available"/>
a:snapMirrorRelationships=<xsl:value-of select="count(results/snapmirror-status/snapmirror-status-info)"/><xsl:text>&#10;</xsl:text></xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- system-get-info: the system record (snapMirror.xsl adds its a: lines to it) -->
<xsl:param name="mode"/>
<xsl:param name="version"/>
<xsl:template match="/">
<xsl:for-each select="results/system-info">R:naSystem#<xsl:value-of select="system-name"/>
a:name=<xsl:value-of select="system-name"/>
a:systemId=<xsl:value-of select="system-id"/>
a:model=<xsl:value-of select="system-model"/>
a:serialNumber=<xsl:value-of select="system-serial-number"/>
a:vendor=<xsl:value-of select="vendor-id"/>
a:processors=<xsl:value-of select="number-of-processors"/>
a:memorySize=<xsl:value-of select="memory-size"/>
a:partner=<xsl:value-of select="partner-system-name"/>
a:mode=<xsl:value-of select="$mode"/>
a:version=<xsl:value-of select="$version"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- aggr-get-iter: one record per aggregate -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/aggr-attributes">R:naAggregate#<xsl:value-of select="$system"/>^<xsl:value-of select="aggregate-name"/>
a:name=<xsl:value-of select="aggregate-name"/>
a:uuid=<xsl:value-of select="aggregate-uuid"/>
a:homeNode=<xsl:value-of select="aggr-ownership-attributes/home-name"/>
a:state=<xsl:value-of select="aggr-raid-attributes/state"/>
a:raidType=<xsl:value-of select="aggr-raid-attributes/raid-type"/>
a:diskCount=<xsl:value-of select="aggr-raid-attributes/disk-count"/>
a:sizeTotal=<xsl:value-of select="aggr-space-attributes/size-total"/>
a:sizeUsed=<xsl:value-of select="aggr-space-attributes/size-used"/>
a:sizeAvailable=<xsl:value-of select="aggr-space-attributes/size-available"/>
a:volumeCount=<xsl:value-of select="aggr-volume-count-attributes/flexvol-count"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
